/*
 * Part of the host stand-in (the type of MXServer.getEventTopicTree()): the listeners registered
 * per event topic. The save of an MboSet fires "<prefix>.<object>.add|update|delete" for each
 * saved record; a listener is told of a topic whose last two parts are the object and the action.
 */
package psdi.server.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import psdi.util.MXException;

public class EventTopicTree
{
    private final Map<Integer, Object[]> listeners = new LinkedHashMap<>();
    private int lastId;

    public synchronized int register(String topic, EventListener listener)
    {
        listeners.put(++lastId, new Object[] {topic.toLowerCase(Locale.ROOT), listener});
        return lastId;
    }

    public synchronized void unregister(String topic, int id)
    {
        listeners.remove(id);
    }

    /** The listeners of an object's action, e.g. ("PLUSACMBUILD", "add"). */
    public synchronized List<EventListener> listeners(String object, String action)
    {
        String suffix = "." + object.toLowerCase(Locale.ROOT) + "." + action;
        List<EventListener> found = new ArrayList<>();
        for (Object[] l : listeners.values())
            if (((String) l[0]).endsWith(suffix) && !found.contains(l[1]))
                found.add((EventListener) l[1]);
        return found;
    }

    /** Tells the listeners of the event after the commit. */
    public void postCommit(String object, String action, Object eventObject) throws MXException
    {
        EventMessage em = new EventMessage(object + "." + action, eventObject);
        for (EventListener l : listeners(object, action))
            l.postCommitEventAction(em);
    }
}
