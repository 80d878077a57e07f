package net.sourceforge.simcpux;

/**
 * Plain static fields: values last only for the process, and tests set them directly.
 */
public class Constants {

	// Set at run time by MainActivity.initWeChat or setWeChatAppid.
	public static String APP_ID;

	// Set by WXEntryActivity when a WeChat login succeeds.
	public static boolean ISLOGIN = false;
}
