package DalbeNia;

/**
 * The last field; with a driver its content is handed on once decoded.
 */
class ThirdComponent extends AnyTypeField
{
	ByteChunkConsumer driver;
	int size; //expected width in bits

	public ThirdComponent() {
	}

	public ThirdComponent(ByteChunkConsumer driver) {
		this.driver = driver;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	protected void onDecoded() {
		if (driver != null)
			driver.write(data, 0, data.length);
	}
}
