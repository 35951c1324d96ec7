/*
 * Static helpers that build enabled HandleItemInfo wrappers around a FieldHandle, either empty or
 * filled from another wrapper's handle, and that turn a raw Vector of items into a typed list in
 * the same order.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ConnectionFactory
{
    public static ItemInfo createConnectionWrapper() {
        final FieldHandle fh = new FieldHandle();
        final HandleItemInfo wrapper = new HandleItemInfo(fh);
        wrapper.setEnabled(true);
        return wrapper;
    }
    
    public static ItemInfo wrapConnection(final ItemInfo connectionInfo) throws CoreException {
        final FieldHandle fh = new FieldHandle();
        // The argument must be a HandleItemInfo; any other ItemInfo fails this cast with a
        // ClassCastException before anything is copied.
        final HandleItemInfo connectionWrapper = (HandleItemInfo)connectionInfo;
        fh.copyFrom(connectionWrapper.getHandle(), true);
        final HandleItemInfo wrapper = new HandleItemInfo(fh);
        wrapper.setEnabled(true);
        return wrapper;
    }
    
    public static List<ItemInfo> toList(final Vector vector) {
        final List<ItemInfo> list = new ArrayList<ItemInfo>();
        for (int i = 0; i < vector.size(); ++i) {
            // Each element is cast as it is added, so a non-ItemInfo element throws here.
            list.add((ItemInfo) vector.get(i));
        }
        return list;
    }
}
