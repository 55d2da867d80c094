package fm.icelink;

import java.util.Date;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.DateUtils;
import app.chat.TimeSpan;

class SCTPAuxilary
{
        /**
         * Pads from the writer's whole size, so the writer must hold only this chunk.
         */
        static void addPadding(ByteWriter writer)
        {
            // get the number of bytes that will have to be added to the chunk
            // equal to the difference between the data field length and the
            // closest multiple of four bytes
            int paddingBytesCount = calculatePaddingBytes(writer.size());

            // add padding
            writer.write(new byte[paddingBytesCount]);
        }

        /**
         * Result is always 0 to 3. Example: 13 gives 3, 16 gives 0.
         */
        static int calculatePaddingBytes(int value)
        {
            // get the number of bytes that will have to be added to the chunk
            // equal to the difference between the data field length and the
            // closest multiple of four bytes
            int paddingBytesCount = 0;
            if ((value % 4) != 0)
            {
                // add 4-(value%4) to complete to the nearest length divisible by 4
                paddingBytesCount += 4 - (value % 4);
            }

            return paddingBytesCount;
        }

        /**
         * Returns 0, 1 or 2, not a signed result, so callers must not treat it as a sign-based
         * comparator. Example: compareTSNs(4294967290, 5) returns 2 because 5 is taken as wrapped.
         */
        public static int compareTSNs(long tsn1, long tsn2)
        {
            // compare tsn1 against tsn2 with 3 possible outcomes:
            // 0 meaning tsn1 is the same as tsn2
            // 1 meaning tsn1 is newer than tsn2
            // 2 meaning tsn2 is newer than tsn1

            // these comparisons must take into account that TSNs wrap around
            // after 4 Giga, so a very high TSN is older than a very low one

            if (tsn1 == tsn2)
            {
                return 0;
            }
            else if ((tsn1 > 3435973836L) && (tsn2 < 858993459L))
            {
                // tsn2 has wrapped around, so it is newer
                return 2;
            }
            else if ((tsn2 > 3435973836L) && (tsn1 < 858993459L))
            {
                // tsn1 has wrapped around, so it is newer
                return 1;
            }
            else if (tsn1 > tsn2)
            {
                return 1;
            }
            else
            {
                return 2;
            }
        }

        public static long computeCRC32cForSCTP(byte[] buffer, int offset, int count)
        {
            // get checksum
            long crc32cSctpPacket = CRC32c.compute(buffer, offset, count);

            // switch endianness
            byte[] checksumBytes = ByteArrays.longToIntBytesBE(crc32cSctpPacket);
            // Swaps the byte order of the 32-bit checksum, e.g. 0x11223344 becomes 0x44332211.
            ByteArrays.reverse(checksumBytes);
            crc32cSctpPacket = ByteArrays.readIntAsLongBE(checksumBytes, 0);

            return crc32cSctpPacket;
        }

        public static long decrementTSN(long tsn)
        {
            // Any value of 0 or below yields 4294967295.
            if (tsn <= 0)
            {
                // wrap around to the top of the 32-bit sequence space
                return Integer.toUnsignedLong(-1); // 4 Giga
            }
            return tsn - 1;
        }

        public static long getCurrentTimestampInMilliSeconds()
        {
            Date epoch = DateUtils.makeDate(1970, 1, 1, 0, 0, 0);

            long nowInTicks = DateUtils.toTicks(DateUtils.now());
            long epochInTicks = DateUtils.toTicks(epoch);

            TimeSpan now = new TimeSpan(nowInTicks - epochInTicks);

            // The cast drops fractional milliseconds.
            return (long)now.totalMilliseconds();
        }

        public static int incrementSSN(int ssn)
        {
            // SSNs stay in 16 bits, so 65535 wraps to 0.
            if (ssn > 65534)
            {
                return 0;
            }
            else
            {
                return ssn + 1;
            }
        }

        public static long incrementTSN(long tsn)
        {
            // 4294967295 is the last 32-bit TSN, so the next one is 0.
            if (tsn > 4294967294L)
            {
                // wrap around at the end of the 32-bit sequence space
                return 0;
            }
            else
            {
                return tsn + 1;
            }
        }

        public SCTPAuxilary()
        {
        }
}
