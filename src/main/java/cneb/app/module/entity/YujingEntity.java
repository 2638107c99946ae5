package cneb.app.module.entity;

/**
 * 预警列表项（JSON docs）
 */
public class YujingEntity extends ArticleEntity {
}
