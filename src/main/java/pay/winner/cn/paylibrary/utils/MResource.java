/*
 * Turns a resource type and name into an int id, either by reflecting over the app's generated R
 * class or through Resources.getIdentifier, chosen by PaySDK.payInitializationConfig. Either way a
 * missing resource or a lookup error gives 0 instead of an exception.
 */
package pay.winner.cn.paylibrary.utils;

import android.content.Context;

/**
 * Resource id获取
 */
public class MResource {

	/**
	 * 获取资源id
	 * @param context 上下文，可以为null
	 * @param type 资源类型，style，string，layout, drawable等
	 * @param name 资源名称
	 * @return 对应的资源id
	 */
	public static int getResourceId(Context context, String type, String name) {
		// Needs PaySDK.init to have set payInitializationConfig first.
		if (PaySDK.payInitializationConfig.isIdMethod()){
			return getIdFromR(context, type, name);
		} else {
			return getIdentifierId(context, type, name);
		}
	}

	private static int getIdentifierId(Context context, String type, String name) {

		int resId = 0;
		try {
			// A null context falls back to the context stored by PaySDK.init.
			if (null == context) {
				resId = PaySDK.mContext.getResources().getIdentifier(name, type, PaySDK.mContext.getPackageName());
			} else {
				resId = context.getResources().getIdentifier(name, type, context.getPackageName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}

	private static int getIdFromR(Context context, String type, String name) {
		String packgeName = (context != null) ? context.getPackageName() : PaySDK.getPackageName();

		int id = 0;
		Class<?> dstr = null;
		try {
			dstr = Class.forName(packgeName + ".R");
			Class<?>[] clazz = dstr.getClasses();
			Class<?> desireClass = null;

			for (int i = 0; i < clazz.length; i++) {
				// Nested class names look like com.app.R$string, so the part after $ is compared
				// with a type such as string or layout.
				if (clazz[i].getName().split("\\$")[1].equals(type)) {
					desireClass = clazz[i];
					break;
				}
			}

			// Resource fields are static, so the object passed to getInt is ignored. If no nested
			// class matches, id stays 0.
			if (desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return id;
	}
}
