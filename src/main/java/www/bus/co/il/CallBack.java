package www.bus.co.il;

/**
 * 
 * Lets object can notify user about processing event.
 *
 */

public interface CallBack {
	/**
	 * sender is the reporting object; message describes the event.
	 */
	public void notify(Object sender, String message);
}
