/*
 * Wraps a reentrant read/write lock and an atomic counter so scripts can use them as objects.
 * Initialize must run first on each wrapper, because every other method calls getObject() on the
 * object it stores. Each ReadLock or WriteLock needs a matching Release on the same thread, since
 * the lock counts repeated holds.
 */
package anywheresoftware.b4j;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@BA.ShortName("ReadWriteLock")
@BA.Version(1.0f)
public class ReadWriteLockWrapper extends AbsObjectWrapper<ReentrantReadWriteLock> {

	/**Initializes the ReadWriteLock.*/
	public void Initialize() {
		setObject(new ReentrantReadWriteLock());
	}
	public void ReadLock() {
		getObject().readLock().lock();
	}
	public void ReadRelease() {
		// Unlocking a read lock the current thread does not hold throws
		// IllegalMonitorStateException.
		getObject().readLock().unlock();
	}
	public void WriteLock() {
		getObject().writeLock().lock();
	}
	
	public void WriteRelease() {
		getObject().writeLock().unlock();
	}
	
	@BA.ShortName("AtomicInteger")
	public static class AtomicIntegerWrapper extends AbsObjectWrapper<AtomicInteger> {
		public void Initialize() {
			setObject(new AtomicInteger());
		}
		public int Increment() {
			// Returns the value after adding one, so the first call after Initialize gives 1.
			return getObject().incrementAndGet();
		}
		public int Decrement() {
			return getObject().decrementAndGet();
		}
		public int Value() {
			return getObject().get();
		}
	}
}
