/*
 * Callbacks that HomeFragment and DownloadPopup reach by casting their activity: showPopup opens
 * the popup for some text, and dismiss closes it.
 */
package unnamed;

/** The activity that shows the download popup. */
public interface PopupHost {

    void showPopup(String url);

    void dismiss();
}
