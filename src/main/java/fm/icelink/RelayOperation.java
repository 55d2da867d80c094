package fm.icelink;

/**
 * The TURN operation a relay authentication callback is asked about.
 */
public enum RelayOperation
{
	Allocate,
	Refresh,
	CreatePermission
}
