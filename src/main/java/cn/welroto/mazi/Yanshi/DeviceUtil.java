/*
 * Declares an empty public class with no fields or methods.
 */
package cn.welroto.mazi.Yanshi;

public class DeviceUtil {
}
