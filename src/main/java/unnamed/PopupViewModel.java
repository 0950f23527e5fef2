/*
 * ViewModel holding a flag and the text for a popup that should be showing; one call sets both, so
 * they always change together.
 */
package unnamed;

import androidx.lifecycle.ViewModel;

/** Keeps the link of a showing popup across activity recreation. */
public class PopupViewModel extends ViewModel {

    private boolean pending;
    private String pendingText;

    public void setPending(boolean pending, String text) {
        this.pending = pending;
        this.pendingText = text;
    }

    /**
     * The test expects this to be false once Download has been pressed.
     */
    public boolean hasPending() {
        return pending;
    }

    public String getPendingText() {
        return pendingText;
    }
}
