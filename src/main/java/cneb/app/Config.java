package cneb.app;

/**
 * 项目配置信息
 *
 */
public class Config {
}
