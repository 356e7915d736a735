/*
 * Holds the time string returned by the time packet request.
 */
package it.garnotix.myconfiguration.main;

public class TimePacketResponseDTO
{
    private String time;

    public String getTime()
    {
        return time;
    }
}
