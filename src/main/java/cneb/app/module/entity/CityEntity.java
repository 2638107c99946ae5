/*
 * Bean for one city: an id, a name, and a select flag that DeleteCityAdapter reads to check the
 * row's box.
 */
package cneb.app.module.entity;

/**
 * 关心的城市
 */
public class CityEntity {
    private String id;
    private String name;
    /**
     * False until setSelect(true) is called.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
