package unnamed;

import android.view.SubMenu;

/**
 * Combines the platform SubMenu with SupportMenu; declares nothing itself.
 */
public interface SupportSubMenu extends SubMenu, SupportMenu {
}
