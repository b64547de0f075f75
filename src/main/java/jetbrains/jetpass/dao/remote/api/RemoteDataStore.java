/*
 * Map from item id, or alias id, to item data, guarded by a read-write lock. A version counter
 * advances on changes so that proxies and iterators can tell when their view is out of date.
 */
package jetbrains.jetpass.dao.remote.api;

import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.sequence.Sequence;
import jetbrains.jetpass.sequence.impl.IterableSequence;
import jetbrains.jetpass.sequence.impl.TransformFunction;
import jetbrains.jetpass.sequence.impl.TransformSequence;

public class RemoteDataStore<I extends IdItem, J extends I> {
  private final AtomicLong version = new AtomicLong(0);
  private final Map<String, RemoteItemData<I, J>> data = new LinkedHashMap<String, RemoteItemData<I, J>>();
  private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
  private final Lock readLock = rwl.readLock();
  private final Lock writeLock = rwl.writeLock();

  public long getVersion() {
    return version.get();
  }

  public Sequence<RemoteItemData<I, J>> getAllData() {
    try {
      readLock.lock();
      // Keys are copied under the read lock and values are read lazily. Any version change after
      // this point makes the returned sequence throw ConcurrentModificationException on its next
      // element.
      final long version = this.version.get();
      // An item stored under its alias ids too is listed once.
      HashSet<String> copy = new HashSet<String>();
      HashSet<RemoteItemData<I, J>> listed = new HashSet<RemoteItemData<I, J>>();
      for (Map.Entry<String, RemoteItemData<I, J>> entry : data.entrySet()) {
        if (listed.add(entry.getValue())) copy.add(entry.getKey());
      }

      return (Sequence) new TransformSequence(new IterableSequence(copy), new TransformFunction<String, RemoteItemData<I, J>>() {
        @Override
        public RemoteItemData<I, J> transform(final String id) {
          if(getVersion() > version) {
            throw new ConcurrentModificationException();
          }
          return getData(id);
        }
      });

    } finally {
      readLock.unlock();
    }
  }

  public RemoteItemData<I, J> getData(final String itemId) {
    try {
      readLock.lock();
      return data.get(itemId);
    } finally {
      readLock.unlock();
    }
  }

  public boolean removeData(final String itemId) {
    try {
      writeLock.lock();
      boolean removed = data.remove(itemId) != null;
      // The version advances only when an entry was actually removed.
      if(removed) {
        version.incrementAndGet();
      }
      return removed;
    } finally {
      writeLock.unlock();
    }
  }

  protected void removeAll() {
    try {
      writeLock.lock();
      data.clear();
      version.incrementAndGet();
    } finally {
      writeLock.unlock();
    }
  }

  public boolean putData(final String itemId, final RemoteItemData<I, J> item) {
    try {
      writeLock.lock();
      // Returns true and advances the version only when the id already had an entry that is now
      // replaced; a first insert for an id leaves the version as it was.
      boolean added = data.put(itemId, item) != null;
      if(added) {
        version.incrementAndGet();
      }
      return added;
    } finally {
      writeLock.unlock();
    }
  }

  public void merge(RemoteDataStore<I, J> store) {
    try {
      writeLock.lock();
      // This store's lock is taken first, then the source's. The version advances once, and the
      // contents become a copy of the source's map.
      store.writeLock.lock();

      version.incrementAndGet();

      data.clear();
      data.putAll(store.data);
    } finally {
      store.writeLock.unlock();
      writeLock.unlock();
    }
  }
}
