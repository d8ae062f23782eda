/*
 * Keeps one MenuItemWrapperICS wrapper per SupportMenuItem, so the same item gets the same wrapper
 * object until its entry is dropped. wrapMenuItem creates the menuItems map on first use and fills
 * it. removeItem, removeGroup and clearCache drop entries by item id, by group id or all at once,
 * and each of them does nothing before the map exists. wrapSubMenu returns its argument as it is.
 */
package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;

/**
 * Caches one MenuItemWrapperICS wrapper per SupportMenuItem item. The maps are created lazily and cleared by clearCache().
 */
public abstract class BaseMenuWrapper {
    public final Context context;
    
    public SimpleArrayMap menuItems;
    public SimpleArrayMap subMenus;
    
    public BaseMenuWrapper(Context context) {
        this.context = context;
    }
    
    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        // Items that are not SupportMenuItem are returned unchanged and never cached.
        if (!(menuItem instanceof SupportMenuItem)) return menuItem;
        SupportMenuItem realItem = (SupportMenuItem) menuItem;
        
        if (menuItems == null) {
            menuItems = new SimpleArrayMap();
        }
        
        MenuItem cachedItem = (MenuItem) menuItems.get(realItem);
        // On a miss the wrapper is built once and stored under the original item, so later calls
        // for that item return this same instance.
        if (cachedItem == null) {
            cachedItem = new MenuItemWrapperICS(context, realItem);
            
            menuItems.put(realItem, cachedItem);
        }
        
        return cachedItem;
    }
    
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
        
        // Only the first entry whose item id matches is removed, because the loop stops there; a
        // second cached item with the same id stays.
        for (int i = 0; i < menuItems.size(); i++) {
            SupportMenuItem thisKey = (SupportMenuItem) menuItems.keyAt(i);
            if (thisKey.getItemId() == id) {
                menuItems.removeAt(i);
                
                break;
            }
        }
    }
    
    public final void removeGroup(int groupId) {
        if (menuItems == null) return;
        
        for (int i = 0; i < menuItems.size(); i++) {
            SupportMenuItem key = (SupportMenuItem) menuItems.keyAt(i);
            
            if (key.getGroupId() != groupId) continue;
            
            menuItems.removeAt(i);
            // Stepping i back after removeAt stops the entry that shifted into slot i from being
            // skipped. For example, with group members at slots 2 and 3, removing slot 2 moves the
            // other member to slot 2, which the next pass checks.
            i--;
        }
    }
}
