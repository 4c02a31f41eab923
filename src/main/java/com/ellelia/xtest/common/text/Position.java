package com.ellelia.xtest.common.text;

/**
 * A range of characters in a text: the offset of its first character and its length.
 */
public class Position
{
  private int _iOffset;
  private int _iLength;

  public Position( int iOffset, int iLength )
  {
    _iOffset = iOffset;
    _iLength = iLength;
  }

  public int getOffset()
  {
    return _iOffset;
  }

  public int getLength()
  {
    return _iLength;
  }

  public void setOffset( int iOffset )
  {
    _iOffset = iOffset;
  }

  public void setLength( int iLength )
  {
    _iLength = iLength;
  }

  @Override
  public String toString()
  {
    return _iOffset + "+" + _iLength; //$NON-NLS-1$
  }
}
