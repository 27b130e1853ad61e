/*
 * Maps SIP client settings (audio and video codec flags, video behaviour, network transport, DTMF,
 * debug and account names) onto named keys in one preference store. Each getter reads through
 * SipPrefManager with a default that applies only while the key is unset, and each setter writes
 * one key at once. The store is shared with SipPrefManager, so SipPrefManager.instance(Context)
 * must run before any accessor here, or getInstance throws a RuntimeException. Ports, expiry and
 * timeout are kept as strings, and no setter checks the value it stores.
 */
package com.syronor.sdk;

import android.util.Log;

/**
 * Only static members are declared, so no state lives in an instance; every value lives in the
 * preference store under the keys below.
 */
public final class SipCoreConfig{
	/**
	 * Used only by the PCMU and PCMA log lines further down.
	 */
	private static final String DEBUG_TAG = "SipCoreConfig";

	public static final String PREF_AUTO_START = "auto_start";
	
	
	/**
	 * Audio
	 */
	public static final String ECHO_CANCELLATION = "echo_cancellation"; //Echo cancellation
	
	/**
	 * Each audio codec key holds a boolean enable flag. The string, not the constant name, is what
	 * gets stored, so changing a string makes earlier saved values unreachable. When nothing is
	 * stored, only PCMU and PCMA read as enabled; every other audio codec getter defaults to
	 * false.
	 */
	public static final String AUDIO_CODEC_PCMU = "audio_codec_pcmu";
	public static final String AUDIO_CODEC_PCMA = "audio_codec_pcma";
	public static final String AUDIO_CODEC_SPEEDX8 = "audio_codec_speedx8";
	public static final String AUDIO_CODEC_SPEEDX16 = "audio_codec_speedx16";
	public static final String AUDIO_CODEC_SILK8 = "audio_codec_silk8";
	public static final String AUDIO_CODEC_SILK16 = "audio_codec_silk16";
	public static final String AUDIO_CODEC_ILIBC = "audio_codec_ilbc";
	public static final String AUDIO_CODEC_G722 = "audio_codec_g722";
	public static final String AUDIO_CODEC_G729 = "audio_codec_g729";
	public static final String AUDIO_CODEC_GSM = "audio_codec_gsm";
	public static final String AUDIO_CODEC_AMR = "audio_codec_amr";
	public static final String AUDIO_CODEC_AMRWB = "audio_codec_amrwb";

	public static final String USE_SOFT_VOLUME = "use_soft_volume";
	
	
	/**
	 * Video
	 */
	public static final String VIDEO_ENABLE = "video_enable";
	/**
	 * When unset, the video flags read as true for video itself, auto-accept, starting calls with
	 * video, VP8, H264 and MPEG4, and as false for H263 and the front camera.
	 */
	public static final String AUTOMATICALLY_ACCEPT_VIDEO = "automatically_accept_video";;
	public static final String INITIATE_CALL_WITH_VIDEO = "initiate_call_with_video";
	public static final String VIDEO_CODEC_VP8 = "video_codec_vp8";
	public static final String VIDEO_CODEC_H264 = "video_codec_h264";
	public static final String VIDEO_CODEC_H263 = "video_codec_h263";
	public static final String VIDEO_CODEC_MPEG4 = "video_codec_mpeg4";
	/**
	 * The stored key carries a "video_" prefix that the constant name lacks.
	 */
	public static final String USE_FRONT_CAMERA = "video_use_front_camera";
	

	/**
	 * Advanced 
	 */
	public static final String ICE_ENABLE = "ice_enable";
	public static final String USE_RANDOM_PORT = "transport_use_random_port";
	public static final String STUN_SERVER = "stun_server";
	/**
	 * Port, expiry and timeout values are stored as strings through getString and setString, which
	 * is why their defaults below are quoted text rather than ints.
	 */
	public static final String SIP_PORT = "transport_sip_port";
	public static final String SIP_PORT_DEFAULT = "5060";
	public static final String IPV6_ENABLE = "ipv6_enable";
	/**
	 * getTransportType falls back to the UDP value; setTransportType stores any string as given,
	 * so the three values below are a convention, not a checked set.
	 */
	public static final String TRANSPORT_TYPE = "transport_type";
	public static final String TRANSPORT_TYPE_UDP = "UDP";
	public static final String TRANSPORT_TYPE_TCP = "TCP";
	public static final String TRANSPORT_TYPE_TLS = "TLS";
	public static final String PRIMARY_CONTACT_USER_NAME = "primary_user_name";
	public static final String PRIMARY_CONTACT_DISPLAY_NAME = "primary_display_name";
	
	/**
	 * Same pattern as transport: getMediaEncryption defaults to the "none" value, and the setter
	 * accepts any string.
	 */
	public static final String MEDIA_ENCRYPTION = "media_encryption";
	public static final String MEDIA_ENCRYPTION_NONE = "none";
	public static final String MEDIA_ENCRYPTION_SRTP = "srtp";
	public static final String MEDIA_ENCRYPTION_ZRTP = "zrtp";
	
	public static final String AUDIO_PORT = "audio_port";
	public static final String AUDIO_PORT_DEFAULT = "7078";
	public static final String VIDEO_PORT = "video_port";
	public static final String VIDEO_PORT_DEFAULT = "9078";
	
	public static final String WIFI_ONLY = "wifi_only";
	
	/**
	 * DTMF
	 */
	public static final String RFC2883_DTMF = "rfc2833_dtmf";
	public static final String SIPINFO_DTMF = "sipinfo_dtmf";
	
	public static final String CALL_PREFIX = "call_prefix";
	public static final String ESCAPE_PLUS = "escape_plus";
	
	/**
	 * Debug 
	 */
	public static final String DEBUG_ENABLE = "debug_enable";
	
	
	/**
	 * Both defaults are strings, so a caller that needs a number must parse the returned text, for
	 * example "3600" for expiry.
	 */
	public static final String INCOMING_CALL_TIMEOUT = "incoming_call_timeout";
	public static final String INCOMING_CALL_TIMEOUT_DEFAULT = "30";
	public static final String SIP_EXPIRE = "sip_expire";
	public static final String SIP_EXPIRE_DEFAULT = "3600";
	
	
	/**
	 * Sound
	 */
	public static boolean getEchoCancelEnable(){
		// Echo cancellation reads as enabled until something stores false.
		return SipPrefManager.getBoolean(ECHO_CANCELLATION, true);		
	}
		
	public static void setEchoCancelEnable(boolean enable){
		SipPrefManager.setBoolean(ECHO_CANCELLATION, enable);
	}
	
	public static boolean getPcmuEnable(){
		// PCMU logs every read and write under DEBUG_TAG, while PCMA logs only its writes; the
		// other codecs do not log.
		Log.e(DEBUG_TAG, " getPcmuEnable called.");
		return SipPrefManager.getBoolean(AUDIO_CODEC_PCMU, true);
	}
	
	public static void setPcmuEnable(boolean enable){
		Log.e(DEBUG_TAG, " setPcmuEnable called, enale  = " + enable);
		SipPrefManager.setBoolean(AUDIO_CODEC_PCMU, enable);
	}
	
	public static boolean getPcmaEnable(){
		return SipPrefManager.getBoolean(AUDIO_CODEC_PCMA, true);
	}
	
	public static void setPcmaEnable(boolean enable){
		Log.e(DEBUG_TAG, " setPcmaEnable called, enale  = " + enable);
		SipPrefManager.setBoolean(AUDIO_CODEC_PCMA, enable);
	}
	
	public static boolean getSpeedx8Enable(){
		return SipPrefManager.getBoolean(AUDIO_CODEC_SPEEDX8, false);
	}
	
	public static void setSpeedx8Enable(boolean enable){
		SipPrefManager.setBoolean(AUDIO_CODEC_SPEEDX8, enable);
	}
	
	public static boolean getSpeedx16Enable(){
		return SipPrefManager.getBoolean(AUDIO_CODEC_SPEEDX16, false);
	}
	
	public static void setSpeedx16Enable(boolean enable){
		SipPrefManager.setBoolean(AUDIO_CODEC_SPEEDX16, enable);
	}
	
	public static boolean getSilk16Enable(){
		return SipPrefManager.getBoolean(AUDIO_CODEC_SILK16, false);
	}
	
	public static void setSilk16Enable(boolean enable){
		SipPrefManager.setBoolean(AUDIO_CODEC_SILK16, enable);
	}
	
	public static boolean getSilk8Enable(){
		return SipPrefManager.getBoolean(AUDIO_CODEC_SILK8, false);
	}
	
	public static void setSilk8Enable(boolean enable){
		SipPrefManager.setBoolean(AUDIO_CODEC_SILK8, enable);
	}
	
	public static boolean getiLbcEnable(){
		return SipPrefManager.getBoolean(AUDIO_CODEC_ILIBC, false);
	}
	
	public static void setiLbcEnable(boolean enable){
		SipPrefManager.setBoolean(AUDIO_CODEC_ILIBC, enable);
	}
	
	public static boolean getG722Enable(){
		return SipPrefManager.getBoolean(AUDIO_CODEC_G722, false);
	}
	
	public static void setG722Enable(boolean enable){
		SipPrefManager.setBoolean(AUDIO_CODEC_G722, enable);
	}
	
	
	public static boolean getG729Enable(){
		return SipPrefManager.getBoolean(AUDIO_CODEC_G729, false);		
	}
	
	public static void setG729Enable(boolean enable){
		SipPrefManager.setBoolean(AUDIO_CODEC_G729, enable);
	}
	
	public static boolean getGsmEnable(){
		return SipPrefManager.getBoolean(AUDIO_CODEC_GSM, false);
	}
	
	public static void setGsmEnable(boolean enable){
		SipPrefManager.setBoolean(AUDIO_CODEC_GSM, enable);
	}
	
	public static boolean getAmrEnable(){
		return SipPrefManager.getBoolean(AUDIO_CODEC_AMR, false);
	}
	
	public static void setAmrEnable(boolean enable){
		SipPrefManager.setBoolean(AUDIO_CODEC_AMR, enable);
	}
	
	public static boolean getAmrWbEnable(){
		return SipPrefManager.getBoolean(AUDIO_CODEC_AMRWB, false);
	}
	
	public static void setAmrWbEnable(boolean enable){
		SipPrefManager.setBoolean(AUDIO_CODEC_AMRWB, enable);
	}
	
	/**
	 * Software Volume management
	 */
	public static boolean getSoftVolumeEnable(){
		// No setter for this key exists in this class, so the value stays false here unless the
		// key is written to the same store another way.
		return SipPrefManager.getBoolean(USE_SOFT_VOLUME, false);
	}
	
	/**
	 * Video
	 */
	public static boolean getVideoEnable(){
		return SipPrefManager.getBoolean(VIDEO_ENABLE, true);
	}
	
	public static void setVideoEnable(boolean enable){
		SipPrefManager.setBoolean(VIDEO_ENABLE, enable);
	}
	
	public static boolean getAutoAcceptVideoEnable(){
		return SipPrefManager.getBoolean(AUTOMATICALLY_ACCEPT_VIDEO, true);
	}
	
	public static void setAutoAcceptVideoEnable(boolean enable){
		SipPrefManager.setBoolean(AUTOMATICALLY_ACCEPT_VIDEO, enable);
	}
	
	public static boolean getInitCallWithVideoEnable(){
		return SipPrefManager.getBoolean(INITIATE_CALL_WITH_VIDEO, true);
	}
	
	public static void setInitCallWithVideoEnable(boolean enable){
		SipPrefManager.setBoolean(INITIATE_CALL_WITH_VIDEO, enable);
	}
	
	public static boolean getVP8Enable(){
		return SipPrefManager.getBoolean(VIDEO_CODEC_VP8, true);
	}
	
	public static void setVP8Enable(boolean enable){
		SipPrefManager.setBoolean(VIDEO_CODEC_VP8, enable);
	}
	
	public static boolean getH264Enable(){
		return SipPrefManager.getBoolean(VIDEO_CODEC_H264, true);
	}
	
	public static void setH264Enable(boolean enable){
		SipPrefManager.setBoolean(VIDEO_CODEC_H264, enable);
	}
	
	public static boolean getH263Enable(){
		return SipPrefManager.getBoolean(VIDEO_CODEC_H263, false);
	}
	
	public static void setH263Enable(boolean enable){
		SipPrefManager.setBoolean(VIDEO_CODEC_H263, enable);
	}
	
	public static boolean getMpeg4Enable(){
		return SipPrefManager.getBoolean(VIDEO_CODEC_MPEG4, true);
	}
	
	public static void setMpeg4Enable(boolean enable){
		SipPrefManager.setBoolean(VIDEO_CODEC_MPEG4, enable);
	}
	
	public static boolean getFrontCamEnable(){
		// Like soft volume, this key has a getter only in this class and reads false while unset.
		return SipPrefManager.getBoolean(USE_FRONT_CAMERA, false);
	}
	
	
	/**
	 * Network
	 */
	public static boolean getWifiOnlyEnable(){
		return SipPrefManager.getBoolean(WIFI_ONLY, false);
	}
	
	public static void setWifiOnlyEnable(boolean enable){
		SipPrefManager.setBoolean(WIFI_ONLY, enable);
	}
	
	public static boolean getIceEnable(){
		return SipPrefManager.getBoolean(ICE_ENABLE, false);
	}
	
	public static void setIceEnable(boolean enable){
		SipPrefManager.setBoolean(ICE_ENABLE, enable);
	}
	
	public static boolean getRandomPortEnable(){
		return SipPrefManager.getBoolean(USE_RANDOM_PORT, false);
	}
	
	public static void setRandomPortEnable(boolean enable){
		SipPrefManager.setBoolean(USE_RANDOM_PORT, enable);
	}
	
	public static String getStunServer(){
		// Defaults to an empty string rather than null, so the getter gives non-null text while
		// the key is unset.
		return SipPrefManager.getString(STUN_SERVER, "");
	}
	
	public static void setStunServer(String stunServer){
		SipPrefManager.setString(STUN_SERVER, stunServer);
	}
		
	public static String getSipPort(){
		return SipPrefManager.getString(SIP_PORT, SIP_PORT_DEFAULT);
	}
	
	public static void setSipPort(String port){
		SipPrefManager.setString(SIP_PORT, port);
	}
	
	public static boolean getIPv6Enable(){
		return SipPrefManager.getBoolean(IPV6_ENABLE, false);
	}
	
	public static void setIPv6Enable(boolean enable){
		SipPrefManager.setBoolean(IPV6_ENABLE, enable);
	}
	
	public static String getTransportType(){
		return SipPrefManager.getString(TRANSPORT_TYPE, TRANSPORT_TYPE_UDP);
	}
	
	public static void setTransportType(String transport){
		SipPrefManager.setString(TRANSPORT_TYPE, transport);
	}
	
	public static String getMediaEncryption(){
		return SipPrefManager.getString(MEDIA_ENCRYPTION, MEDIA_ENCRYPTION_NONE);
	}
	
	public static void setMediaEncryption(String encryption){
		SipPrefManager.setString(MEDIA_ENCRYPTION, encryption);
	}
	
	public static String getAudioPort(){
		return SipPrefManager.getString(AUDIO_PORT, AUDIO_PORT_DEFAULT);
	}
	
	public static void setAudioPort(String aPort){
		SipPrefManager.setString(AUDIO_PORT, aPort);
	}
	
	public static String getVideoPort(){
		return SipPrefManager.getString(VIDEO_PORT,VIDEO_PORT_DEFAULT);
	}
	
	public static void setVideoPort(String vPort){
		SipPrefManager.setString(VIDEO_PORT, vPort);
	}
	
	/**
	 * DTMF
	 */
	public static boolean getRFC2883DtmfEnable(){
		return SipPrefManager.getBoolean(RFC2883_DTMF, true);
	}
	
	public static void setRFC2883DtmfEnable(boolean enable){
		SipPrefManager.setBoolean(RFC2883_DTMF, enable);
	}
	
	public static boolean getSipInfoDtmfEnable(){
		return SipPrefManager.getBoolean(SIPINFO_DTMF, false);
	}
	
	public static void setSipInfoDtmfEnable(boolean enable){
		SipPrefManager.setBoolean(SIPINFO_DTMF, enable);
	}
	
	

	public static String getCallPrefix(){
		// Unlike the other string getters, this one defaults to null, so a caller must handle null
		// when no prefix is stored.
		return SipPrefManager.getString(CALL_PREFIX, null);
	}
	
	public static boolean getEscapePlusEnable(){
		// Read-only in this class; reads false while unset.
		return SipPrefManager.getBoolean(ESCAPE_PLUS, false);
	}
	

	
	/**
	 * Debug
	 */
	public static boolean getDebugEnable(){
		// Debug reads as enabled until something stores false.
		return SipPrefManager.getBoolean(DEBUG_ENABLE, true);
	}
	
	public static void setDebugEnable(boolean enable){
		SipPrefManager.setBoolean(DEBUG_ENABLE, enable);
	}
	
	public static String getSipExpire()
	{
		return SipPrefManager.getString(SIP_EXPIRE, SIP_EXPIRE_DEFAULT);
	}
	
	public static void setSipExpire(String expire)
	{
		SipPrefManager.setString(SIP_EXPIRE, expire);
	}
	
	public static String getIncomingCallTimeout()
	{
		// There is no matching setter here; the value comes back as text, "30" while unset.
		return SipPrefManager.getString(INCOMING_CALL_TIMEOUT, INCOMING_CALL_TIMEOUT_DEFAULT);
	}
	
	/**
	 * SIP VOIP account Setting 
	 */
	public static String getPrimaryDisplayname() {
		// Both display name and user name fall back to "SyroNor" when unset.
		return SipPrefManager.getString(PRIMARY_CONTACT_DISPLAY_NAME, "SyroNor");
	}

	public static void setPrimaryDisplayname(String name) {
		SipPrefManager.setString(PRIMARY_CONTACT_DISPLAY_NAME, name);
	}

	public static String getPrimaryUsername() {
		// Shares its fallback text with the display name, so both read the same until either is
		// set.
		return SipPrefManager.getString(PRIMARY_CONTACT_USER_NAME, "SyroNor");
	}

	public static void setPrimaryUsername(String name) {
		SipPrefManager.setString(PRIMARY_CONTACT_USER_NAME, name);
	}
}
