package cneb.app.module.entity;

/**
 * 科普列表项（JSON docs）
 */
public class KePuEntity extends ArticleEntity {
}
