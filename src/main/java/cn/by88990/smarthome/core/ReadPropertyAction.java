package cn.by88990.smarthome.core;

/**
 * Fields of one frame headed by "hd". payload is fixed at 512 bytes, so payloadLen must not exceed
 * 512. The default lengths are fixed at 26 to send and 25 to receive.
 */
public class ReadPropertyAction {
	//协议头
	protected String head = "hd";
	//长度
	protected int len;
	//命令
	protected String cmd;
	//回调id
	protected int callbackId;
	//接收命令类型
	protected int txOptions;
	//接收方存放Data的缓冲区的序号
	protected int addressType;
	//接受方的短地址
	protected String destinationAddress;
	//接受方的终端节点号
	protected int destinationEndpoint;
	//协议类型
	protected byte[] profileID = new byte[2];
	//群集ID
	protected byte[] clusters = new byte[2];
	//zcl帧控制域
	protected byte frameControlField;
	//zcl开关命令ID
	protected byte commandIdentifierField;
	//zcl默认响应
	protected byte defaultResponse;
	//zcl负载长度
	protected int payloadLen = 0;
	//zcl负载
	protected byte[] payload = new byte[512];
	//zcl默认的发送长度
	protected final int zclDefaultSendLen = 26;
	//zcl默认接收长度
	protected final int zclDefaultReceiveLen = 25;			

	
}
