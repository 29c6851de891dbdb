package PribeVio.license;

/**
 * <p>Title: 授权标识接口 </p>
 */
public interface License
{
	/**
	 * 最大站点数
	 */
	public int getMaxSiteNum();
	
	/**
	 * 最大用户数
	 */
	public int getMaxUserNum();
}
