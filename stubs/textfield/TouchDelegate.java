// Stand-in for material's text field end-icon delegate (Google's Maven is out of reach): it holds
// the state of its dropdown.
package textfield;

public final class TouchDelegate {

    public final Object state;

    public TouchDelegate(Object state) {
        this.state = state;
    }
}
