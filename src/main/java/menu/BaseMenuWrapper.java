package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import menu.c_2;

import t0.b_2;

import z.h_2;

/**
 * Caches one c_2 wrapper per b_2 item. The maps are created lazily and cleared by clearCache().
 */
public abstract class BaseMenuWrapper {
    public final Context context;
    
    public h_2 menuItems;
    public h_2 subMenus;
    
    public BaseMenuWrapper(Context context) {
        this.context = context;
    }
    
    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        // Items that are not b_2 are returned unchanged and never cached.
        if (!(menuItem instanceof b_2)) return menuItem;
        b_2 realItem = (b_2) menuItem;
        
        if (menuItems == null) {
            menuItems = new h_2();
        }
        
        // Repeated calls for the same item return the same wrapper instance.
        MenuItem cachedItem = (MenuItem) menuItems.get(realItem);
        if (cachedItem == null) {
            cachedItem = new c_2(context, realItem);
            
            menuItems.put(realItem, cachedItem);
        }
        
        return cachedItem;
    }
    
    /**
     * Submenus are returned unchanged; nothing here adds to subMenus.
     */
    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        return subMenu;
    }
    
    public final void clearCache() {
        if (menuItems != null) {
            menuItems.clear();
        }
        if (subMenus != null) {
            subMenus.clear();
        }
    }
    
    public final void removeItem(int id) {
        if (menuItems == null) return;
        
        for (int i = 0; i < menuItems.size(); i++) {
            b_2 thisKey = (b_2) menuItems.j(i);
            // Removes only the first cached entry with this id.
            if (thisKey.getItemId() == id) {
                menuItems.l(i);
                
                break;
            }
        }
    }
    
    public final void removeGroup(int groupId) {
        if (menuItems == null) return;
        
        for (int i = 0; i < menuItems.size(); i++) {
            b_2 key = (b_2) menuItems.j(i);
            
            if (key.getGroupId() != groupId) continue;
            
            menuItems.l(i);
            // Step back one so the entry at index i after l(i) is checked too; otherwise adjacent
            // entries in the same group would be skipped.
            i--;
        }
    }
}
