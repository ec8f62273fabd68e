/*
 * Stand-in for the host framework's interface EventListener: a listener registered on an event
 * topic (see EventTopicTree), told of each saved record's add, update or delete before and after
 * the commit.
 */
package psdi.server.event;

import psdi.util.MXException;

public interface EventListener
{
    boolean eventValidate(EventMessage em) throws MXException;

    void preSaveEventAction(EventMessage em) throws MXException;

    void eventAction(EventMessage em) throws MXException;

    void postCommitEventAction(EventMessage em) throws MXException;
}
