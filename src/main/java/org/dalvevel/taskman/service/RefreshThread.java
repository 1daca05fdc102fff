/*
 * Background loop that rebuilds the service's process list every refreshInterval seconds, ending
 * once service.refreshThread points elsewhere.
 */
package org.dalvevel.taskman.service;

final class RefreshThread extends Thread {
	
	final TaskManService service;
	
	RefreshThread(TaskManService service){
		this.service = service;
	}

	@Override
	public final void run(){

		while (this == service.refreshThread) {
			service.refreshProcessList();

			try {
				sleep(service.refreshInterval * 1000);
			} catch (InterruptedException e) {

			}
		}
	}
}
