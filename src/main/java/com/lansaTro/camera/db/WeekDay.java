/*
 * Holds one weekday's up-to-three time slots and turns them into a schedule command string. Each
 * setPeriodN keeps the raw hour and minute values in the public fields and converts them into
 * quarter-hour indexes in startN/toN. It also builds a periodN text, which is null for an empty
 * slot. getCmd reads only the checked flag, the weekday and those indexes, merges overlapping
 * slots, and returns the result after caching it in cmd.
 */
package com.lansaTro.camera.db;

public class WeekDay {
	private int weekday=0;
	private String period1;
	private String period2;
	private String period3;
	private String cmd;
	private int start1=0,to1=0,start2=0,to2=0,start3=0,to3=0;
	private boolean checked=false;
	public boolean open=false;

	public int starthour1=0, starperiod1=0, tohour1=0, toperiod1=0, starthour2=0, starperiod2=0, tohour2=0, toperiod2=0, starthour3=0, starperiod3=0, tohour3=0, toperiod3=0;
	
	public WeekDay(int tempweekday){
		this.weekday=tempweekday;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getCmd() {
		if(this.checked){
			int[] starts={start1,start2,start3};
			int[] tos={to1,to2,to3};
			// counts is how many slots remain. Each slot dropped as empty or merged away lowers it
			// by one, and the switch below picks the output form from it.
			int counts=3;
			for(int i=0;i<starts.length;i++){
				if (starts[i]==tos[i]){
					// An empty slot becomes 100~100. That is above every index an hour below 25
					// gives, so the sort below moves it after the real slots and the merge skips
					// it.
					starts[i]=100;
					tos[i]=100;
					counts=counts-1;
				}
			}
			for(int i=0;i<starts.length;i++){
				if(starts[i]>tos[i]){
					int temp=starts[i];
					starts[i]=tos[i];
					tos[i]=temp;
				}
			}
			// Orders the slots by start and swaps each slot's end along with it, so starts ascend
			// with the 100 sentinels last.
			for(int i=0;i<starts.length-1;i++){
				for(int j=i;j<starts.length-1;j++){
					if(starts[i]>starts[j+1]){
						int tempstart=starts[i];
						starts[i]=starts[j+1];
						starts[j+1]=tempstart;
						int tempto=tos[i];
						tos[i]=tos[j+1];
						tos[j+1]=tempto;
					}
				}
			}
			// Merges each kept slot with every later slot its end reaches. Example: 8~20, 16~40
			// and an empty third sort to 8~20, 16~40, 100~100. Then 20 >= 16 and 20 < 40 give
			// 8~40, counts falls from 2 to 1, and the command is -weekN 8~40.
			for(int i=0;i<starts.length-1;i++){
				for(int j=i;j<(tos.length-1);j++){
					if(tos[i]>=starts[j+1]&&tos[i]<tos[j+1]&&tos[i]!=100){
						tos[i]=tos[j+1];
						starts[j+1]=100;
						tos[j+1]=100;
						counts=counts-1;
					}
					// Catches a later slot lying inside this one, such as 16~20 within 8~40. A
					// slot just dropped by the branch above now reads 100 and cannot match here.
					if (tos[i]>=starts[j+1]&&tos[i]>=tos[j+1]&&tos[i]!=100) {
						starts[j+1]=100;
						tos[j+1]=100;
						counts=counts-1;
					}
				}
			}
			 
			switch (counts) {
			case 0:
				this.cmd = "-week"+weekday+" none";
				break;
			case 1:
				this.cmd = "-week"+weekday + " " +starts[0] + "~" + tos[0];
				break;
			case 2:
				// A slot merged away keeps its place, so the second kept slot may be the third.
				int k = starts[1] == 100 ? 2 : 1;
				this.cmd = "-week"+weekday + " " +starts[0] + "~" + tos[0] + "," +starts[k] + "~" + tos[k];
				break;
			case 3:
				this.cmd = "-week"+weekday + " " + starts[0] + "~" + tos[0] + "," + starts[1] + "~" + tos[1] + "," + starts[2]
						+ "~" + tos[2];
				break;
			// Any other count leaves cmd as the previous call set it.
			default:
				break;
			}
		}else{
			// An unchecked day yields the same none command as a checked day whose slots are all
			// empty.
			this.cmd = "-week"+weekday+" none";
		}
		return cmd;
	}
	
	public int getWeekday() {
		return weekday;
	}

	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}

	public String getPeriod1() {
		return period1;
	}

	/**
	 * Hours are scaled by 4 and minutes are cut down to whole quarters. So 8:30 to 9:45 gives
	 * 34~39, and 8:20 counts as 33. The pair is reordered when the end comes first, and equal ends
	 * mark the slot empty, which getCmd then drops.
	 */
	public void setPeriod1(int starthour, int startperiod, int tohour, int toperiod) {
		starthour1=starthour;
		starperiod1=startperiod;
		tohour1=tohour;
		toperiod1=toperiod;
		// index of the quarter hour within the day
		this.start1 =starthour*4+startperiod/15;
		this.to1 =tohour*4+toperiod/15;
		if (this.start1>this.to1) {
			int temp=this.start1;
			this.start1=this.to1;
			this.to1=temp;
		}
		if (this.start1==this.to1) {
			this.period1 = null;
		}else {
			this.period1 = this.start1 + "~" +this.to1;
		}
	}

	public String getPeriod2() {
		return period2;
	}

	/**
	 * Same conversion and ordering as setPeriod1, for the second slot.
	 */
	public void setPeriod2(int starthour, int startperiod, int tohour, int toperiod) {
		starthour2=starthour;
		starperiod2=startperiod;
		tohour2=tohour;
		toperiod2=toperiod;
		this.start2 = starthour*4+startperiod/15;
		this.to2 =tohour*4+toperiod/15;
		if (this.start2>this.to2) {
			int temp=this.start2;
			this.start2=this.to2;
			this.to2=temp;
		}
		if (this.start2==this.to2) {
			this.period2 = null;
		}else {
		this.period2 = this.start2 + "~" +this.to2;
		}
	}

	public String getPeriod3() {
		return period3;
	}

	/**
	 * Same conversion and ordering as setPeriod1, for the third slot.
	 */
	public void setPeriod3(int starthour, int startperiod, int tohour, int toperiod) {
		starthour3=starthour;
		starperiod3=startperiod;
		tohour3=tohour;
		toperiod3=toperiod;
		this.start3 = starthour*4+startperiod/15;
		this.to3 =tohour*4+toperiod/15;
		if (this.start3>this.to3) {
			int temp=this.start3;
			this.start3=this.to3;
			this.to3=temp;
		}
		if (this.start3==this.to3) {
			this.period3 = null;
		}else {
		this.period3 = this.start3 + "~" +this.to3;
		}
	}
}
