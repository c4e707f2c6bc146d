/*
 * Reads every public element from src/main/res/values/public.xml and checks three things for each
 * pinned resource. R's generated field must hold the pinned number. The runtime resource table
 * must map that number back to the same name and type. Any listed id class with a field of that
 * name must hold the same number when the field belongs to the same package and type. The first
 * mismatch stops the test at that pin.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The numbers the id classes hold for the resources the code uses are the ones aapt linked: each
 * pin of res/values/public.xml is R's value and names its resource, and every id class that holds
 * the name for that type holds that number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceNumbersTest {

    /**
     * Only the classes listed here are compared; each is searched by reflection for a public
     * static int field named like the pin.
     */
    private static final Class<?>[] ID_CLASSES = {ArrayResourceIds.class, ArrayResourceIds2.class,
            ArrayResourceIds3.class, ArrayResources.class, BoolResourceIds.class, ColorResourceIds.class,
            ColorResources.class, ColorResources3.class, ColorResources4.class, ColorResources5.class,
            ColorResources6.class, ColorResources7.class, ColorResources8.class, Colors.class, DrawableIds.class,
            DrawableIds2.class, DrawableIds3.class, DrawableIds4.class, DrawableIds6.class, DrawableIds8.class,
            DrawableRes.class, DrawableResources.class, DrawableResources2.class, DrawableResources3.class,
            DrawableResources4.class, DrawableResources6.class, IntegerResourceIds.class, IntegerResources.class,
            MenuIds.class, MenuResourceIds.class, PreferenceIds.class, ResourceIds.class, ResourceIds2.class,
            ResourceIds3.class, StartupRes.class, PluralIds.class, PluralIds2.class, ArrayResourceIds5.class,
            PluralResources.class, StyleIds.class, ViewIds.class, ViewIds2.class, ViewIds3.class, ViewIds4.class,
            ViewIds5.class, ViewIds6.class, ArrayResourceIds4.class};

    @Test
    public void heldNumbersAreTheLinkedOnes() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // The path is relative to the working directory, so the test expects to run from the
        // module's folder.
        NodeList pins = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/res/values/public.xml")).getElementsByTagName("public");
        // A file with no pins would otherwise let the loop finish without checking anything.
        assertTrue(pins.getLength() > 0);
        for (int i = 0; i < pins.getLength(); i++) {
            Element pin = (Element) pins.item(i);
            String type = pin.getAttribute("type");
            String name = pin.getAttribute("name");
            // Integer.decode accepts hex with a 0x prefix as well as decimal.
            int number = Integer.decode(pin.getAttribute("id"));
            String what = type + "/" + name;
            // R's nested class for the type is found by name, such as unnamed.R$string for a
            // string pin.
            assertEquals(what, number, Class.forName("unnamed.R$" + type).getField(name).getInt(null));
            // These two lookups go from number back to name and type, so a pin whose number
            // belongs to another resource fails here.
            assertEquals(what, name, resources.getResourceEntryName(number));
            assertEquals(what, type, resources.getResourceTypeName(number));
            for (Class<?> ids : ID_CLASSES) {
                Field field;
                // getField throws NoSuchFieldException for classes without that name, and those
                // classes are skipped.
                try {
                    field = ids.getField(name);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                int held = field.getInt(null);
                // The top 16 bits of a resource id hold its package and type, so for 0x7f0a0012
                // both sides must start with 0x7f0a; a field of the same name kept for another
                // resource type has other top bits and is not compared.
                if ((held >>> 16) == (number >>> 16)) {
                    assertEquals(ids.getSimpleName() + "." + name, number, held);
                }
            }
        }
    }
}
