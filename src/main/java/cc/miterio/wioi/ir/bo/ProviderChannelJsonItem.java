package cc.miterio.wioi.ir.bo;

/**
 * One channel of a TV service provider (MicroSmartApplication.providerChannels).
 */
public class ProviderChannelJsonItem {
	public String channelId;
	public String channelNo;
	public String channelName;
	public String channelImg;
}
