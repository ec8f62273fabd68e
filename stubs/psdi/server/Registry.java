/*
 * Part of the host stand-in: the registrations that the host keeps in its data dictionary, read
 * from the plain text file registry.txt on the class path. Lines (blank lines and # comments are
 * skipped):
 *   object <OBJECT> <MboSet class> [<TABLE>]     (table defaults to the object name; a
 *                                                 NonPersistentMboSet class has no table)
 *   field <OBJECT>.<ATTRIBUTE> <field class>
 *   relationship <OBJECT>.<NAME> <CHILD OBJECT> <where clause with :attribute binds>
 *   service <NAME> <class>
 *   crontask <NAME> <class> [<run-as user> [<PARAM>=<value> ...]]
 *   bean <APP or DIALOG> <class>
 *   required <OBJECT>.<ATTRIBUTE>               (the data dictionary's required flag of an attribute)
 *   autokey <OBJECT>.<ATTRIBUTE>                (drawn from the AUTOKEY row of the attribute's name on add)
 *   default <OBJECT>.<ATTRIBUTE> <value>         (the value a new record's attribute starts with)
 * Names are kept in upper case.
 */
package psdi.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Registry
{
    /** OBJECT -> {set class, table or null} */
    private final Map<String, String[]> objects = new LinkedHashMap<>();
    /** OBJECT.ATTRIBUTE -> field class */
    private final Map<String, String> fields = new LinkedHashMap<>();
    /** OBJECT.NAME -> {child object, where} */
    private final Map<String, String[]> relationships = new LinkedHashMap<>();
    private final Map<String, String> services = new LinkedHashMap<>();
    /** NAME -> {class, run-as user and parameters or ""} */
    private final Map<String, String[]> crontasks = new LinkedHashMap<>();
    private final Map<String, String> beans = new LinkedHashMap<>();
    /** OBJECT.ATTRIBUTE of the attributes that must hold a value when saved */
    private final Set<String> required = new HashSet<>();
    /** OBJECT.ATTRIBUTE of the attributes that have an autokey */
    private final Set<String> autoKeys = new HashSet<>();
    /** OBJECT.ATTRIBUTE -> default value */
    private final Map<String, String> defaults = new LinkedHashMap<>();

    public Registry(InputStream in) throws IOException
    {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        int n = 0;
        for (String line = r.readLine(); line != null; line = r.readLine())
        {
            n++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] w = line.split("\\s+", 4);
            if (w.length < (w[0].equals("required") || w[0].equals("autokey") ? 2 : 3))
                throw new IOException("registry.txt line " + n + ": too few words: " + line);
            String name = w[1].toUpperCase(Locale.ROOT);
            switch (w[0])
            {
                case "object":
                    objects.put(name, new String[] {w[2], w.length > 3 ? w[3].trim().toUpperCase(Locale.ROOT) : name});
                    break;
                case "field":
                    fields.put(name, w[2]);
                    break;
                case "relationship":
                    if (w.length < 4)
                        throw new IOException("registry.txt line " + n + ": no where clause: " + line);
                    relationships.put(name, new String[] {w[2].toUpperCase(Locale.ROOT), w[3].trim()});
                    break;
                case "service":
                    services.put(name, w[2]);
                    break;
                case "crontask":
                    crontasks.put(name, new String[] {w[2], w.length > 3 ? w[3].trim() : ""});
                    break;
                case "bean":
                    beans.put(name, w[2]);
                    break;
                case "required":
                    required.add(name);
                    break;
                case "autokey":
                    autoKeys.add(name);
                    break;
                case "default":
                    defaults.put(name, w[2]);
                    break;
                default:
                    throw new IOException("registry.txt line " + n + ": unknown kind " + w[0]);
            }
        }
    }

    private static String key(String name)
    {
        return name.toUpperCase(Locale.ROOT);
    }

    /** {set class, table} of an object, or null when it is not registered. */
    public String[] getObject(String object)
    {
        return objects.get(key(object));
    }

    /** The field class of OBJECT.ATTRIBUTE, or null. */
    public String getFieldClass(String object, String attribute)
    {
        return fields.get(key(object + "." + attribute));
    }

    /** The attributes of an object that have a field class. */
    public List<String> getFieldAttributes(String object)
    {
        List<String> attributes = new ArrayList<>();
        String prefix = key(object) + ".";
        for (String k : fields.keySet())
            if (k.startsWith(prefix))
                attributes.add(k.substring(prefix.length()));
        return attributes;
    }

    /** {child object, where} of relationship NAME on OBJECT, or null. */
    public String[] getRelationship(String object, String name)
    {
        return relationships.get(key(object + "." + name));
    }

    public String getService(String name)
    {
        return services.get(key(name));
    }

    public String[] getCronTask(String name)
    {
        return crontasks.get(key(name));
    }

    /** Whether OBJECT.ATTRIBUTE is registered as required. */
    public boolean isRequired(String object, String attribute)
    {
        return required.contains(key(object + "." + attribute));
    }

    /** Whether OBJECT.ATTRIBUTE is registered as autokeyed. */
    public boolean isAutoKeyed(String object, String attribute)
    {
        return autoKeys.contains(key(object + "." + attribute));
    }

    /** The default value of OBJECT.ATTRIBUTE, or null. */
    public String getDefault(String object, String attribute)
    {
        return defaults.get(key(object + "." + attribute));
    }

    public String getBean(String name)
    {
        return beans.get(key(name));
    }
}
