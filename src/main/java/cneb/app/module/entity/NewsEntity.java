package cneb.app.module.entity;

/**
 * 新闻列表项（JSON docs）
 */
public class NewsEntity extends ArticleEntity {
}
