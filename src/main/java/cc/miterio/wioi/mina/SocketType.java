package cc.miterio.wioi.mina;

/**
 * socket类型
 */
public enum SocketType {

	/** UDP */
	UDP,
	/** TCP */
	TCP,
}
