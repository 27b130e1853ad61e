/*
 * Names the two socket transports, UDP and TCP, as enum constants.
 */
package cn.by88990.smarthome.mina;

public enum SocketType {
	UDP,TCP
}
