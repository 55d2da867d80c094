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
	public TypeSystem.Value getValue(Map<String, TypeSystem.Value> parameters) {
		return ValueConverter.toValue(Build.VERSION.RELEASE);
	}

	@Override
	public boolean isCacheable() {
		return true;
	}
}
