// Stand-in for support-v4's SupportMenu interface: a Menu that declares nothing more.
package unnamed;

import android.view.Menu;

public interface SupportMenu extends Menu
{
}
