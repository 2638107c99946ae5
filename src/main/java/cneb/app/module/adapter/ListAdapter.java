/*
 * Declares an empty public class that holds no state or behaviour.
 */
package cneb.app.module.adapter;

public class ListAdapter {

}
