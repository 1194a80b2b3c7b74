/*
 * Bundles the tariffs, extras templates and schedule stack on offer, each created empty so callers
 * can add to them without null checks.
 */
package com.cyridor.common.data.tariff;

import com.cyridor.common.data.job.tariff.ExtrasTemplate;
import com.cyridor.common.data.schedule.ScheduleStack;

import java.util.ArrayList;

public class TariffOptions {
	public ArrayList<Tariff> tariffs;
	public ArrayList<ExtrasTemplate> extras;
	public ScheduleStack schedules;
	
	public TariffOptions(){
		tariffs = new ArrayList<Tariff>();
		extras = new ArrayList<ExtrasTemplate>();
		schedules = new ScheduleStack();
	}
}
