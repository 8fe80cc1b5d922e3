package struct;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for JavaStruct (big-endian struct packing; the library is served by no registry).
 * Only pack is called: the @StructField fields of the object in their order, big-endian, an int
 * as 4 bytes, a byte array written whole; fields without @StructField are skipped.
 */
public class JavaStruct {

    public static byte[] pack(Object object) throws StructException {
        if (object == null || !object.getClass().isAnnotationPresent(StructClass.class)) {
            throw new StructException("not a struct class");
        }
        List<Field> fields = new ArrayList<>();
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(StructField.class)) {
                fields.add(field);
            }
        }
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return a.getAnnotation(StructField.class).order() - b.getAnnotation(StructField.class).order();
            }
        });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                Object value = field.get(object);
                if (field.getType() == int.class) {
                    out.writeInt((Integer) value);
                } else if (field.getType() == long.class) {
                    out.writeLong((Long) value);
                } else if (field.getType() == short.class) {
                    out.writeShort((Short) value);
                } else if (field.getType() == byte.class) {
                    out.writeByte((Byte) value);
                } else if (field.getType() == byte[].class) {
                    if (value != null) {
                        out.write((byte[]) value);
                    }
                } else {
                    throw new StructException("unsupported field type: " + field.getName());
                }
            }
        } catch (IOException | IllegalAccessException e) {
            throw new StructException(e);
        }
        return bytes.toByteArray();
    }
}
