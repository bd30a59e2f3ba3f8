package com.garrador.phoneplan;

import com.garrador.phoneplan.db.DBOPlanItem;
import com.garrador.phoneplan.db.DataHelper;
import com.garrador.phoneplan.infos.ItemSortor;
import com.garrador.phoneplan.infos.PlanItem;

import java.util.Collections;
import java.util.List;

public class PlanHelper {
	private List<PlanItem> plans;
	private DataHelper dh;
	public List<PlanItem> getPlans(){
		return plans;
	}
	public boolean hasWeek(int i){
		for(int n=0;n<plans.size();n++)
			if((plans.get(n).getWeek()==i) && (plans.get(n).isWeekLabel()))
				return true;
		return false;
	}
	public void insertWeek(int i,int week){
		PlanItem pi=new PlanItem();
		pi.setWeekLabel(true);
		pi.setWeek(week);
		plans.add(i, pi);
	}
	/**
	 * @Method 加周数据
	 */
	private void addWeeks(){
		int week=-1;
		// Walks from the end so labels inserted at n+1 never shift items not yet visited; a label
		// is added wherever the week changes, plus one at index 0 for the first item's week.
		for(int n=plans.size()-1;n>=0;n--){
			PlanItem item=plans.get(n);
			// The first item seen (the last in the list) seeds week, so on an empty list nothing
			// is added.
			if(week==-1) week=item.getWeek();
			if(week!=item.getWeek()) insertWeek(n+1, week);
			if(n==0) insertWeek(0, item.getWeek());
			week=item.getWeek();
		}
	}
	public PlanHelper(DataHelper dh){
		this.dh=dh;
		plans=dh.listPlanItems();
		addWeeks();
	}
	/**
	 * @Method 重新加载信息
	 */
	public void regetPlans(){
		if(plans!=null) plans.clear();
		plans=dh.listPlanItems();
		addWeeks();
	}
	/**
	 * Week labels are skipped, so this is true for zero or one real plan.
	 */
	public boolean hasOnly1Plan(){
		int c=0;
		for(int n=0;n<plans.size();n++)
			if(!plans.get(n).isWeekLabel())c++;
		if(c>1)return false;
		return true;
	}
	public PlanItem get(int i){
		if(i<0 || i>=plans.size())
			return null;
		return plans.get(i);
	}
	/**
	 * @Method 获取指定周数时间的cell
	 */
	public int indexOfByWeekAndTime(int week,long time){
		for(int n=0;n<plans.size();n++)
			if(!plans.get(n).isWeekLabel())
				if(plans.get(n).getWeek()==week && plans.get(n).getTime()==time)
					return n;
		return -1;
	}
	/**
	 * @Method 获取插入点位置
	 */
	public int getInsertPoint(int week,long time){
		// Returns the first real item in a later week, or in the same week at or past the time; -1
		// means no such item.
		for(int n=0;n<plans.size();n++)
			if(!plans.get(n).isWeekLabel())
				if(plans.get(n).getWeek()>week || (plans.get(n).getWeek()==week && plans.get(n).getTime()>=time))
					return n;
		return -1;
	}
	public void resort(){
		Collections.sort(plans, new ItemSortor());
	}
	/**
	 * @Method 应用于其他星期
	 */
	public void applyTo(PlanItem item,List<Integer> applys){
		DBOPlanItem dbo=new DBOPlanItem(item);
		// One copy is reused for every target week; its week is overwritten on each pass.
		PlanItem ai=new PlanItem(item);
		for(int n=0;n<applys.size();n++){
			// The item's own week is skipped; for each other week any existing row is deleted
			// first so the insert replaces it.
			if(item.getWeek()!=applys.get(n)){
				ai.setWeek(applys.get(n));
				dbo.setPlanItem(ai);
				dh.delPlan(dbo);
				dh.insertPlan(dbo);				
			}
		}
	}
}
