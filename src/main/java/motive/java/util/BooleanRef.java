package motive.java.util;

/**
 * A boolean is passed by parameter by copy.  This class makes sure that
 * the value is stored in a reference that keeps track of modifications. 
 * It can then be used to easily determine if an external variable has 
 * changed in value.  
 * 
 * This class is thread safe.
 */
public class BooleanRef
{
  public BooleanRef(boolean value)
  {
    value_ = value;
  }

  public synchronized boolean booleanValue()
  {
    return value_;
  }

  public synchronized boolean getValue()
  {
    return value_;
  }

  public synchronized boolean isTrue()
  {
    return value_;
  }

  public synchronized boolean isFalse()
  {
    return !value_;
  }

  public synchronized void setValue(boolean value)
  {
    value_ = value;
  }

  public synchronized void setTrue()
  {
    value_ = true;
  }

  public synchronized void setFalse()
  {
    value_ = false;
  }
  
  public synchronized String toString()
  {
    return value_ ? "true" : "false";
  }
  
  public synchronized int hashCode()
  {
  	// These are the same values Boolean.hashCode uses.
  	return value_ ? 1231 : 1237; 
  }
  
  /**
   * This overload compares with a primitive boolean; it does not override Object.equals.
   */
  public synchronized boolean equals(boolean b) {
  	return b == value_;
  }
  
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public synchronized boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (null == obj)
			return false;
		// An exact class match is required, so a BooleanRef never equals a BlockingBooleanRef with
		// the same value.
		if (getClass() != obj.getClass())
			return false;
		final BooleanRef other = (BooleanRef) obj;
		// other.value_ is read without holding other's lock.
		if (value_ != other.value_)
			return false;
		return true;
	}
  
  protected boolean                value_ = false;
}
