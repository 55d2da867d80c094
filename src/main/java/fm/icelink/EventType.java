package fm.icelink;

/**
 * The server events: each request kind is raised before processing (a handler may cancel it)
 * and after.
 */
public enum EventType
{
	BeforeBinding,
	AfterBinding,
	BeforeAllocate,
	AfterAllocate,
	BeforeRefresh,
	AfterRefresh,
	BeforeCreatePermission,
	AfterCreatePermission,
	BeforeSend,
	AfterSend,
	BeforeReceive,
	AfterReceive,
	BeforeConnect,
	AfterConnect,
	BeforeConnectionBind,
	AfterConnectionBind
}
