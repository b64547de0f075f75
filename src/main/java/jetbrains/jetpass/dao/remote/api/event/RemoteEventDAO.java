/*
 * Reads the remote event log incrementally: each sync asks the event client for events after the
 * highest event id seen so far and stores them. syncDelta pages through the results and advances
 * that id through onNewItem. It groups the new events by target id and folds repeats for one
 * target into MergedEvent instances in arrival order. init seeds the id from events already known;
 * without it the first query starts after -1. Deleting events is refused.
 */
package jetbrains.jetpass.dao.remote.api.event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import jetbrains.jetpass.api.event.Event;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.EventClient;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.event.EventDAO;
import jetbrains.jetpass.dao.remote.api.RemoteDAO;
import jetbrains.jetpass.rest.dto.EventJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteEventDAO extends RemoteDAO<Event, EventJSON, Partial.Event> implements EventDAO {
    protected static Log log = LogFactory.getLog(RemoteEventDAO.class);

    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * Highest event id fetched so far. -1 means none yet, which gives the query afterId: {-1}.
     */
    private final AtomicLong lastFetchedEventId = new AtomicLong(-1);
    private EventClient myClient;
    private int myPollingInterval;

    public RemoteEventDAO() {
        // Fields requested for each event: the id feeds onNewItem, and the target type, target id
        // and type are what printEvent and the per-target grouping read.
        super(Partial.event(new Partial.Event[]{Partial.Event.ID, Partial.Event.TARGET_TYPE, Partial.Event.TARGET_ID, Partial.Event.TYPE}));
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    protected Page<EventJSON> fetchPage(BaseFilter filter, FieldPartial<Partial.Event> partial) {
        return (Page) getClient().getEventPage(filter, partial);
    }

    @Override
    protected EventJSON fetchItem(String id, FieldPartial<Partial.Event> partial) {
        return getClient().getEvent(id, partial);
    }

    @Override
    protected FieldPartial<Partial.Event> createPartial(String fieldName) {
        return Partial.event(new Partial.Event[]{new Partial.Event(fieldName)});
    }

    public void delete(String id) throws DataAccessException {
        throw new UnsupportedOperationException("Event deletion is prohibited!");
    }

    @Override
    protected void doSync(long syncStartTime) {
        // The merged events returned by syncDelta are dropped here. The call is made for its
        // effects on the store and on the last fetched id.
        syncDelta();
    }

    public Iterable<Event> syncDelta() {
        // The marker is read once up front, so ids raised by onNewItem during this loop do not
        // change the query already sent.
        final long afterEventId = lastFetchedEventId.get();
        final FieldPartial<Partial.Event> partial = _partial;
        String query = String.format("afterId: {%s}", String.valueOf(afterEventId));
        if (log.isInfoEnabled()) {
            log.info("Getting new events for query: " + query);
        }
        BaseFilter filter = filter().query(query);
        Iterator<EventJSON> iter = createIterator(filter, partial);
        // Keyed by target id. Insertion order keeps each target at the position of its first event
        // in this batch: for events A1, B1, A2 the result is merged(A1, A2), then B1.
        final Map<String, Event> newEvents = new LinkedHashMap<String, Event>(1);
        while (iter.hasNext()) {
            EventJSON dto = iter.next();
            onNewItem(dto);
            Event event = putRemoteItem(store, dto, partial).getItem();
            final String id = event.getTargetId();
            Event existent = newEvents.get(id);

            if (log.isDebugEnabled()) {
                log.debug("New Event: " + printEvent(event));
            }

            if (existent != null) {
                // A later event for the same target wraps the earlier result, so three events nest
                // as MergedEvent(MergedEvent(e1, e2), e3). With CREATE, UPDATE, REMOVE the inner
                // type is CREATE and the outer is REMOVE.
                event = new MergedEvent(existent, event);
            }
            newEvents.put(id, event);
        }
        if (log.isInfoEnabled()) {
            // Counts distinct targets, not raw events.
            log.info("New Events recieved: " + newEvents.size());
        }
        if (log.isInfoEnabled()) {
            log.info("New merged Events: \n\t" + dumpEvents(newEvents.values()));
        }
        return newEvents.values();
    }

    public void init() {
        // Takes the first stored event ordered by id (with the flag false), and later syncs resume
        // after its id. Long.parseLong throws NumberFormatException for a non-numeric id.
        Event first = getAllItems().orderBy("id", false).first();

        if (first != null && first.getId() != null) {
            if (log.isDebugEnabled()) {
                log.debug("First seen event id was: " + first.getId());
            }
            lastFetchedEventId.set(Long.parseLong(first.getId()));
        } else {
            if (log.isDebugEnabled()) {
                log.debug("No events yet");
            }
        }
    }

    @Override
    protected void onNewItem(EventJSON dto) {
        long newId = Long.parseLong(dto.getId());
        long oldId = lastFetchedEventId.get();
        // Only moves the marker forward, so a smaller id seen later cannot roll it back.
        if (newId > oldId) {
            lastFetchedEventId.set(newId);
        }
    }

    public EventClient getClient() {
        return this.myClient;
    }

    public void setClient(EventClient value) {
        this.myClient = value;
    }

    public int getPollingInterval() {
        return this.myPollingInterval;
    }

    public void setPollingInterval(int value) {
        this.myPollingInterval = value;
    }

    /**
     * Joins printEvent strings with newline-tab separators and puts no separator before the first
     * one.
     */
    private static String dumpEvents(Iterable<Event> events) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Event evt : events) {
            if (!first) {
                builder.append("\n\t");
            }
            first = false;
            builder.append(printEvent(evt));
        }
        return builder.toString();
    }

    private static String printEvent(Event event) {
        return event.getType() + ":" + event.getTargetType() + ":" + event.getTargetId();
    }

}
