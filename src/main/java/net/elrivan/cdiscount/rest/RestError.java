/*
 * Holds an immutable pair of a numeric error code and a message. Its toString produces a
 * multi-line block framed by dashed lines, meant for log output.
 */
package net.elrivan.cdiscount.rest;

public class RestError
{
  //---------------------------------------------------------------------------
  
  private final int mCode;
  /**
   * Both fields are final and assigned only in the constructor, so an instance never changes after
   * creation. A null message is printed as "null".
   */
  private final String mMessage;

  //---------------------------------------------------------------------------
  public int getCode()
  //---------------------------------------------------------------------------
  {
    return mCode;
  }

  //---------------------------------------------------------------------------
  public RestError(int code, String message)
  //---------------------------------------------------------------------------
  {
    this.mCode = code;
    this.mMessage = message;
  }

  //---------------------------------------------------------------------------
  public String getMessage()
  //---------------------------------------------------------------------------
  {
    return mMessage;
  }
  
  //---------------------------------------------------------------------------
  @Override
  public String toString()
  //---------------------------------------------------------------------------
  {
    // Example: code 404 with message "Not Found" gives a header line, "Code: 404", "Message: Not
    // Found" and a closing dashed line, with blank lines padding both ends.
    StringBuilder stringBuilder = new StringBuilder();
    
    stringBuilder.append("\n\n------------- Rest Error ------------");
    stringBuilder.append('\n');
    stringBuilder.append("Code: ").append(this.mCode);
    stringBuilder.append('\n');
    stringBuilder.append("Message: ").append(this.mMessage);
    stringBuilder.append("\n-------------------------------------\n\n");
    
    return stringBuilder.toString();
  }
}
