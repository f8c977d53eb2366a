/*
 * A BooleanRef that callers can wait on through its own monitor. The setters call notifyAll only
 * when the stored value actually changes, which wakes every thread in a blockUntil method.
 */
package motive.java.util;

public class BlockingBooleanRef extends BooleanRef {
	public BlockingBooleanRef(boolean value) {
		super(value);
	}
	
	public synchronized void blockUntilFalse(long timeout)
	{
		if (!value_)
			return;
		try
		{
			// A single wait, with no recheck afterwards. It returns on notify, on timeout, on
			// interrupt or spuriously, so callers must test the value again. Interrupts are
			// swallowed, and a timeout of 0 waits with no limit.
			wait(timeout);
		}
		catch (InterruptedException ie)
		{
		}
	}

	public synchronized void blockUntilFalse()
	{
		blockUntilFalse(0);
	}
	
	public synchronized void blockUntilTrue(long timeout)
	{
		if (value_)
			return;
		try
		{
			wait(timeout);
		}
		catch (InterruptedException ie)
		{
		}
	}

	public synchronized void blockUntilTrue()
	{
		blockUntilTrue(0);
	}

	public synchronized void setValue(boolean value)
	{
		boolean origValue = value_;
		super.setValue(value);
		if (origValue != value_)
			notifyAll();
	}

	public synchronized void setTrue()
	{
		boolean origValue = value_;
		super.setTrue();
		if (origValue != value_)
			notifyAll();
	}

	public synchronized void setFalse()
	{
		boolean origValue = value_;
		super.setFalse();
		if (origValue != value_)
			notifyAll();
	}
}
