/*
 * Supplies a tab's fragment and is told through onEnter when that tab becomes current.
 */
package shadow.activenetwork.tab;

import androidx.fragment.app.Fragment;

public interface TabPage {

    Fragment getFragment();

    void onEnter();
}
