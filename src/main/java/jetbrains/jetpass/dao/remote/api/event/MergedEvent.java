/*
 * Combines two events about the same target into one view. Id, target and author data come only
 * from the base event. The change lists of both events are chained, base first, by a lazy
 * iterator. The type is resolved from the pair of types, and the timestamp is the later of the
 * two. A merged event can be wrapped again, so a run of events for one target folds left into
 * nested instances.
 */
package jetbrains.jetpass.dao.remote.api.event;

import java.util.Calendar;
import java.util.Iterator;

import jetbrains.jetpass.api.event.Change;
import jetbrains.jetpass.api.event.Event;

public class MergedEvent implements Event {
    private final Event base;
    private final Event merged;

    public MergedEvent(Event base, Event merged) {
        this.base = base;
        this.merged = merged;
    }

    @Override
    public String getTargetId() {
        return base.getTargetId();
    }

    @Override
    public String getTargetType() {
        return base.getTargetType();
    }

    @Override
    public String getTargetPresentation() {
        return base.getTargetPresentation();
    }

    @Override
    public Iterable<? extends Change> getChanges() {
        // A fresh JoinIterator is built on every iterator() call, so the returned iterable can be
        // walked more than once. The casts widen the wildcard change types to Change.
        return new Iterable<Change>() {
            @Override
            public Iterator<Change> iterator() {
                return new JoinIterator<Change>((Iterable<Change>) base.getChanges(), (Iterable<Change>) merged.getChanges());
            }
        };
    }

    @Override
    public String getType() {
        Type baseType = Type.fromString(base.getType());
        Type mergedType = Type.fromString(merged.getType());
        // UPDATE takes the later event's type, and REMOVE keeps REMOVE. CREATE keeps CREATE unless
        // the later event is REMOVE. For example, CREATE then UPDATE gives CREATE, and CREATE then
        // REMOVE gives REMOVE. CREATE without a following REMOVE, and any type not listed, fall
        // out of the switch and keep the base type.
        switch (baseType) {
            case UPDATE:
                return mergedType.getName();
            case REMOVE:
                return baseType.getName();
            case CREATE:
                if (mergedType == Type.REMOVE) {
                    return mergedType.getName();
                }
        }
        return baseType.getName();
    }

    @Override
    public Calendar getTimestamp() {
        Calendar baseDate = base.getTimestamp();
        Calendar mergedDate = merged.getTimestamp();
        // Picks the later timestamp. On a tie before() is false, so the merged event's timestamp
        // is returned.
        return mergedDate.before(baseDate) ? baseDate : mergedDate;
    }

    @Override
    public String getAuthor() {
        return base.getAuthor();
    }

    @Override
    public String getAuthorPresentation() {
        return base.getAuthorPresentation();
    }

    @Override
    public String getAuthorType() {
        return base.getAuthorType();
    }

    @Override
    public String getId() {
        return base.getId();
    }

    @Override
    public Iterable<String> getAliasIds() {
        return base.getAliasIds();
    }

    /**
     * Yields all of the first iterable, then all of the second. Each underlying iterator is
     * created only when first asked for and then kept for later calls.
     */
    private static class JoinIterator<T> implements Iterator<T> {
        private final Iterable<T> first;
        private final Iterable<T> second;
        private Iterator<T> firstIterator;
        private Iterator<T> secondIterator;

        private JoinIterator(Iterable<T> first, Iterable<T> second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean hasNext() {
            return iter1().hasNext() || iter2().hasNext();
        }

        @Override
        public T next() {
            // Once the first iterator is exhausted, every call goes to the second one, including
            // calls made after both are exhausted.
            return iter1().hasNext() ? iter1().next() : iter2().next();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        private Iterator<T> iter1() {
            if (firstIterator == null) {
                firstIterator = first.iterator();
            }
            return firstIterator;
        }

        private Iterator<T> iter2() {
            if (secondIterator == null) {
                secondIterator = second.iterator();
            }
            return secondIterator;
        }
    }
}
