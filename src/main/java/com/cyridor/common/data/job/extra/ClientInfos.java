/*
 * Keeps job client records keyed by their seq, so adding one whose seq is already present replaces
 * the earlier record. Lookups go by seq directly or by a linear scan for client_id.
 * getNextSequence hands out one past the highest seq in use, and getClientInfos returns a new list
 * sorted by seq.
 */
package com.cyridor.common.data.job.extra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public final class ClientInfos {
    private final HashMap<Integer, JobClientInfo> seqClientMap = new HashMap<Integer, JobClientInfo>();

    public ClientInfos() {

    }

    public ClientInfos(ArrayList<JobClientInfo> clientInfos) {
        for (JobClientInfo ci : clientInfos)
            addClientInfo(ci);
    }

    public final void addClientInfo(JobClientInfo clientInfo) {
        seqClientMap.put(clientInfo.seq, clientInfo);
    }

    final JobClientInfo getBySequence(int seq) {
        return seqClientMap.get(seq);
    }

    /**
     * Returns the first match in map iteration order, or null; if two records share a client_id,
     * which one comes back is not fixed.
     */
    final JobClientInfo getByClientId(long id) {
        for (JobClientInfo info : seqClientMap.values())
            if (info.client_id == id)
                return info;

        return null;
    }

    public final int getNextSequence() {
        int max = -1;

        for (Integer seq : seqClientMap.keySet())
            max = Math.max(max, seq);

        // With seqs 0 and 3 present this gives 4, so gaps are never filled; an empty map gives 0.
        return max + 1;
    }

    public final ArrayList<JobClientInfo> getClientInfos() {
        final ArrayList<JobClientInfo> infos = new ArrayList<JobClientInfo>(seqClientMap.values());
        // ordered by sequence
        Collections.sort(infos, new Comparator<JobClientInfo>() {
            @Override
            public int compare(JobClientInfo first, JobClientInfo second) {
                return Integer.compare(first.seq, second.seq);
            }
        });
        return infos;
    }
}
