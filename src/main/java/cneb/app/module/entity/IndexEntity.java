package cneb.app.module.entity;

/**
 * 首页列表项（JSON docs）
 */
public class IndexEntity extends ArticleEntity {
}
