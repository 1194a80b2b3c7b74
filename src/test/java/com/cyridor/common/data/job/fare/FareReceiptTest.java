/*
 * Reads and writes fare receipts and client payment instructions with a Jackson ObjectMapper,
 * checking sums and values after the round trips. It also checks how a voucher's amount is capped
 * and how ClientInfos orders and numbers its clients.
 */
package com.cyridor.common.data.job.fare;

import static org.junit.Assert.*;

import com.cyridor.common.data.job.extra.ClientInfos;
import com.cyridor.common.data.job.extra.ClientPaymentInfo;
import com.cyridor.common.data.job.extra.JobClientInfo;
import com.cyridor.common.data.payment.PaymentType;
import com.cyridor.common.data.payment.instruction.BilledPayData;
import com.cyridor.common.data.payment.voucher.VoucherValue;
import com.cyridor.datatypes.PaymentHelper;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class FareReceiptTest {
    /**
     * PaymentHelper.makeInstruction also takes this mapper to turn the pay data into the
     * instruction's JSON tree.
     */
    final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void receiptAndInstructionsGoThroughJackson() throws Exception {
        FareReceipt receipt = mapper.readValue("{\"job_id\":5,\"fare\":{\"currency\":\"EUR\",\"comps\":["
                + "{\"id\":\"base\",\"desc\":{\"name\":\"Base\"},\"tot\":1200,\"vat\":200},{\"tot\":300,\"vat\":50}]},"
                + "\"payment\":{\"entries\":[{\"amount\":1500,\"type\":20,\"ref\":{\"id\":\"card1\"}}]}}", FareReceipt.class);
        // The sum adds the components: 1200 plus 300 gives 1500 total, and 200 plus 50 gives 250
        // VAT.
        assertEquals(1500, Fare.getSum(receipt.fare).tot);
        assertEquals(250, Fare.getSum(receipt.fare).vat);
        assertEquals("card1", receipt.payment.entries.get(0).ref.id);

        BilledPayData bill = new BilledPayData();
        bill.account_id = 7;
        JobClientInfo client = new JobClientInfo();
        client.pay_info = new ClientPaymentInfo();
        // The billed data goes into the instruction as a tree where account_id appears under
        // "acid"; the write-then-read round trip must keep the type and the value 7.
        client.pay_info.instructions.add(PaymentHelper.makeInstruction(PaymentType.BILLED, bill, mapper));
        JobClientInfo back = mapper.readValue(mapper.writeValueAsString(client), JobClientInfo.class);
        assertEquals(PaymentType.BILLED, back.pay_info.instructions.get(0).type);
        assertEquals(7, back.pay_info.instructions.get(0).data.get("acid").getIntValue());
    }

    @Test
    public void voucherAmountAndClientSequences() {
        VoucherValue value = new VoucherValue();
        value.fixed_amount = 100;
        value.discount_rate = 150;
        value.max_amount = 1000;
        assertEquals(400, VoucherValue.getAmount(2006, value)); // 150 per mille of 2006, truncated
        // 300 from the rate plus the fixed 100 gives 400, below the 1000 cap; with the cap at 300
        // the result is cut to 300.
        value.max_amount = 300;
        assertEquals(300, VoucherValue.getAmount(2006, value));

        ClientInfos infos = new ClientInfos();
        // Of the sequences 5, 0, 2 and 2, the duplicate leaves one entry, so there are three. The
        // entries are ordered by sequence, so index 1 holds seq 2 with client_id 20. The next
        // sequence is the highest plus one, which is 6, and an empty ClientInfos gives 0.
        for (int seq : new int[]{5, 0, 2, 2}) {
            JobClientInfo info = new JobClientInfo();
            info.seq = seq;
            info.client_id = seq * 10;
            infos.addClientInfo(info);
        }
        assertEquals(6, infos.getNextSequence());
        assertEquals(3, infos.getClientInfos().size());
        assertEquals(20, infos.getClientInfos().get(1).client_id);
        assertEquals(0, new ClientInfos().getNextSequence());
    }
}
