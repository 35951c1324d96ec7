package DalbeNia;

class SecondComponent extends FirstComponent
{
}
