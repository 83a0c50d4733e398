package unnamed;

import android.view.SubMenu;

/**
 * Combines the platform SubMenu with bb; declares nothing itself.
 */
public interface bd extends SubMenu, bb {
}
