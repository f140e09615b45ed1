/*
 * Holds an account's balances, credits, mailboxes and status as settable fields, finds a mailbox
 * by its label, and renders every value as an indented report. Numeric fields start at -1 and the
 * mailbox list starts empty, so getMailboxByLabel and toString work before any setter runs.
 * validAmount, primaryDid and status start null. getMailboxByLabel and toString both read whatever
 * list setLabel last stored.
 */
package net.bradano.google.voice.json;

import java.util.ArrayList;
import java.util.List;

import net.bradano.google.voice.enums.GVLabel;

public class GVAccountStatus
{

  long accountBalance                    = -1;
  long freeMinutesRemaining              = -1;
  long freeSmsRemaining                  = -1;
  /**
   * Starts empty rather than null, so toString prints an empty value after the key.
   */
  String displayableAccountBalance       = "";
  /**
   * setLabel replaces this list with the caller's own; a null passed there makes getMailboxByLabel
   * and toString throw when they iterate.
   */
  List<GVMailBox> label                  = new ArrayList<GVMailBox>();
  String primaryDid                      = null;
  GVStatus status                        = null;
  int maxBalance                         = -1;
  int paidCredit                         = -1;
  /**
   * Stays null until setValidAmount runs; toString checks for null before printing it.
   */
  int[] validAmount                      = null;
  long rateId                            = -1;
  boolean sipForwardingEnabled           = false;
  int type                               = -1;

  /**
   * Linear scan in list order: if two mailboxes carry the same label the first wins, and null
   * comes back when none matches.
   */
  public GVMailBox getMailboxByLabel(GVLabel l)
  {
    for (GVMailBox mailbox : label)
    {
      if (mailbox.getGVLabel() == l)
      {
        return mailbox;
      }
    }
    return null;
  }

  public String getDisplayableAccountBalance()
  {
    return displayableAccountBalance;
  }

  public void setDisplayableAccountBalance(String displayableAccountBalance)
  {
    this.displayableAccountBalance = displayableAccountBalance;
  }

  public long getAccountBalance()
  {
    return accountBalance;
  }

  public void setAccountBalance(long accountBalance)
  {
    this.accountBalance = accountBalance;
  }

  public long getFreeMinutesRemaining()
  {
    return freeMinutesRemaining;
  }

  public void setFreeMinutesRemaining(long freeMinutesRemaining)
  {
    this.freeMinutesRemaining = freeMinutesRemaining;
  }

  public long getFreeSmsRemaining()
  {
    return freeSmsRemaining;
  }

  public void setFreeSmsRemaining(long freeSmsRemaining)
  {
    this.freeSmsRemaining = freeSmsRemaining;
  }

  public long getRateId()
  {
    return rateId;
  }

  public void setRateId(long rateId)
  {
    this.rateId = rateId;
  }

  public boolean isSipForwardingEnabled()
  {
    return sipForwardingEnabled;
  }

  public void setSipForwardingEnabled(boolean sipForwardingEnabled)
  {
    this.sipForwardingEnabled = sipForwardingEnabled;
  }

  /**
   * Returns the live list, so adding to it changes what getMailboxByLabel finds.
   */
  public List<GVMailBox> getLabel()
  {
    return label;
  }

  public void setLabel(List<GVMailBox> label)
  {
    this.label = label;
  }

  public String getPrimaryDid()
  {
    return primaryDid;
  }

  public void setPrimaryDid(String primaryDid)
  {
    this.primaryDid = primaryDid;
  }

  public void setMaxBalance(int maxBalance)
  {
    this.maxBalance = maxBalance;
  }

  public int getMaxBalance()
  {
    return this.maxBalance;
  }

  public void setPaidCredit(int paidCredit)
  {
    this.paidCredit = paidCredit;
  }

  public int getPaidCredit()
  {
    return this.paidCredit;
  }

  public void setValidAmount(int[] validAmount)
  {
    this.validAmount = validAmount;
  }

  public int[] getValidAmount()
  {
    return this.validAmount;
  }

  public GVStatus getStatus()
  {
    return status;
  }

  public void setStatus(GVStatus status)
  {
    this.status = status;
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public String getTypeString()
  {
    switch (type)
    {
      default:
        return "Don't know what type " + type + " means.";
    }
  }

  public String toString()
  {
    // Scalars are written first, then valid amounts, then one line per mailbox through its own
    // toString, then primary_did, status and type.
    StringBuffer b = new StringBuffer();
    b.append("Account Status\n");
    b.append("\taccount_balance: " + this.accountBalance + "\n");
    b.append("\tdisplayable_account_balance: " + this.displayableAccountBalance + "\n");
    b.append("\tfree_minutes_remaining: " + this.freeMinutesRemaining + "\n");
    b.append("\tfree_sms_remaining: " + this.freeSmsRemaining + "\n");
    b.append("\tmax_balance: " + this.maxBalance + "\n");
    b.append("\tpaid_credit: " + this.paidCredit + "\n");
    b.append("\trate_id: " + this.rateId + "\n");
    b.append("\tsip_forwarding_enabled: " + this.sipForwardingEnabled + "\n");
    // A null array adds no lines; {10, 25} adds two valid_amount lines indented by two tabs.
    if (validAmount != null)
    {
      for (int i : this.validAmount)
      {
        b.append("\t\tvalid_amount: " + i + "\n");
      }
    }
    
    for (GVMailBox m : this.label)
    {
      b.append("\t" + m.toString() + "\n");
    }
    
    b.append("\tprimary_did: " + this.primaryDid + "\n");
    // Concatenation prints an unset status or primaryDid as null instead of throwing.
    b.append("\tstatus: " + this.status + "\n");
    b.append("\ttype: " + this.type + "\n");
    
    return b.toString();
  }
}
