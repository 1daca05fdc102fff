/*
 * Background loop that kills packages outside the ignore list every killPeriod seconds, ending
 * once service.killThread no longer points to it.
 */
package org.dalvevel.taskman.service;

import org.dalvevel.taskman.core.ProcessUtil;

final class KillThread extends Thread {
	
	final TaskManService service;
	
	KillThread(TaskManService service){
		this.service = service;
	}
	
	@Override
	public final void run(){
		while (this == service.killThread) {
			ProcessUtil.killProcesses(false);

			try {
				sleep(service.killPeriod * 1000);
			} catch (InterruptedException e) {
			}
		}
	}
}
