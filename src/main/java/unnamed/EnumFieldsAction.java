/*
 * Privileged action, usable with AccessController.doPrivileged, that returns the enum constant
 * fields of the given class as an array already made accessible.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.security.PrivilegedAction;
import java.util.ArrayList;

public final class EnumFieldsAction implements PrivilegedAction {
    public final Class enumClass;

    public EnumFieldsAction(Class cls) {
        this.enumClass = cls;
    }

    @Override
    public final Object run() {
        Field[] declaredFields = this.enumClass.getDeclaredFields();
        ArrayList arrayList = new ArrayList(declaredFields.length);
        for (Field field : declaredFields) {
            // getDeclaredFields also returns the class's other fields; only those that are enum
            // constants are kept.
            if (field.isEnumConstant()) {
                arrayList.add(field);
            }
        }
        Field[] fieldArr = (Field[]) arrayList.toArray(new Field[0]);
        // All fields are made accessible in one call; if the check is denied, it throws and no
        // array is returned.
        AccessibleObject.setAccessible(fieldArr, true);
        return fieldArr;
    }
}
