/*
 * Holds a member's money balances as strings, exactly as received, together with an int mid and
 * two voucher counts. Apart from accessors it only implements Parcelable. writeToParcel sends the
 * three strings and then the three ints, and the Parcel constructor reads them back in that same
 * sequence.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class LuckMoneyBalanceTO implements Parcelable{

       /**
        * The amounts are kept as text, so no rounding or parsing happens in this class; callers
        * convert them if they need numbers.
        */
       private String luckyMoney;
       private String balanceMoney;
       private int mid;
       private String gameMoney;

       /**
        * totalVoucher and validVoucher are separate counts; no code here relates one to the other.
        */
       private int totalVoucher;
       private int validVoucher;

       public int getTotalVoucher() {
              return totalVoucher;
       }

       public void setTotalVoucher(int totalVoucher) {
              this.totalVoucher = totalVoucher;
       }

       public int getValidVoucher() {
              return validVoucher;
       }

       public void setValidVoucher(int validVoucher) {
              this.validVoucher = validVoucher;
       }

       public String getGameMoney() {
              return gameMoney;
       }

       public void setGameMoney(String gameMoney) {
              this.gameMoney = gameMoney;
       }

       public String getLuckyMoney() {
              return luckyMoney;
       }

       public void setLuckyMoney(String luckyMoney) {
              this.luckyMoney = luckyMoney;
       }

       public String getBalanceMoney() {
              return balanceMoney;
       }

       public void setBalanceMoney(String balanceMoney) {
              this.balanceMoney = balanceMoney;
       }

       public int getMid() {
              return mid;
       }

       public void setMid(int mid) {
              this.mid = mid;
       }

       public LuckMoneyBalanceTO() {
       }

       @Override
       public int describeContents() {
              return 0;
       }

       @Override
       public void writeToParcel(Parcel dest, int flags) {
              dest.writeString(this.luckyMoney);
              dest.writeString(this.balanceMoney);
              // gameMoney is written through its getter, which returns the field unchanged, so
              // this is the same as writing the field. It sits third, matching the read order in
              // the constructor.
              dest.writeString(this.getGameMoney());
              dest.writeInt(this.mid);
              dest.writeInt(this.totalVoucher);
              dest.writeInt(this.validVoucher);
       }

       /**
        * Any reordering here must match writeToParcel, or strings and ints would be read from each
        * other's slots.
        */
       protected LuckMoneyBalanceTO(Parcel in) {
              this.luckyMoney = in.readString();
              this.balanceMoney = in.readString();
              this.gameMoney = in.readString();
              this.mid = in.readInt();
              this.totalVoucher = in.readInt();
              this.validVoucher = in.readInt();
       }

       public static final Creator<LuckMoneyBalanceTO> CREATOR = new Creator<LuckMoneyBalanceTO>() {
              @Override
              public LuckMoneyBalanceTO createFromParcel(Parcel source) {
                     return new LuckMoneyBalanceTO(source);
              }

              @Override
              public LuckMoneyBalanceTO[] newArray(int size) {
                     return new LuckMoneyBalanceTO[size];
              }
       };
}
