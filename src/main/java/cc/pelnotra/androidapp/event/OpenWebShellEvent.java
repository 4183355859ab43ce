/*
 * Holds an id, a url and a needLogin flag, which defaults to false.
 */
package cc.pelnotra.androidapp.event;

public class OpenWebShellEvent {

	public String id;
	public String url;
	public boolean needLogin;
}
