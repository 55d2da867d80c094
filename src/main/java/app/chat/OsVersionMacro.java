package app.chat;

import android.os.Build;

import java.util.Map;

/**
 * Gets OS Version from the system. Note this value is cacheable.
 *
 */
class OsVersionMacro extends MacroFunction {
	private static final String osVersionKey = FunctionType.OS_VERSION.toString();

	public OsVersionMacro() {
		super(osVersionKey);
	}

	@Override
	public DataTypes.DataValue evaluate(Map<String, DataTypes.DataValue> parameters) {
		return Values.fromObject(Build.VERSION.RELEASE);
	}

	@Override
	public boolean isCacheable() {
		return true;
	}
}
