/*
 * Handles one service action: when the action matches the tasks provider intent, it resets the
 * provider's tasks and passes along the message's removeAlarms flag. Any other action is ignored
 * and is logged only at verbose level.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.zalrenex.maas360.providers.tasks.TasksProvider2;

public class TasksIntentHandler extends ActivationService
{
    public TasksIntentHandler(String name)
    {
        super(name);
    }

    @Override
    public void handleAction(Message msg, String action)
    {
        if (FileLogger.isVerboseEnabled())
        {
            FileLogger.logDebug("TasksProvider2", "Received action: " + action);
        }
        if (!"com.zalrenex.maas360.providers.tasks.intent.TasksProvider2".equals(action))
        {
            if (FileLogger.isVerboseEnabled())
            {
                FileLogger.logDebug("TasksProvider2", "Invalid Intent action: " + action);
            }
            return;
        }
        // If no provider instance exists, the action is dropped silently.
        TasksProvider2 provider = TasksProvider2.getInstance();
        if (provider != null)
        {
            Bundle data = msg.getData();
            // A missing flag defaults to false.
            boolean includedAlarms = data.getBoolean("removeAlarms", false);
            provider.getTaskManager().resetTasks(includedAlarms, provider);
        }
    }
}
