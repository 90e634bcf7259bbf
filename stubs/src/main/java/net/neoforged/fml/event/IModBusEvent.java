// Stand-in for FML's IModBusEvent (not the real loader): marks events posted on mod buses.
package net.neoforged.fml.event;

public interface IModBusEvent {}
